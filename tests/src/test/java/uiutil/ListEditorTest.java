package uiutil;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The list editor under the buddy group and permit sheets: what a removal saves. */
public class ListEditorTest {
    @Test
    public void removingTheOnlyNameListsItAsDeleted() {
        ListEditor editor= new ListEditor();
        Vector names= new Vector();
        names.addElement("bob");
        editor.setValues(names);
        // The removed name must move to the delete list and leave the list empty, so a save can
        // report it as deleted.
        editor.delItem();
        assertEquals("[bob]", String.valueOf(editor.getDeleteList()));
        assertEquals(0, editor.getListVector().size());
    }
}
