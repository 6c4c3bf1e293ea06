/*
 * Checks, without a host or windows, the rules the messaging tests lean on: how Nickname.normalize
 * folds screen names, how a BuddyList matches arrivals and departures to its entries, and how
 * Permission turns the privacy choice in Oscar.config into a Permissions value whose name changes
 * can be diffed. The privacy test replaces the global Oscar.config.
 */
package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import main.Nickname;
import main.Oscar;
import main.Permissions;

import org.junit.Test;

import snac.TLV;

import util.KeyBindings;

/** Rules the messaging jobs rest on: who is who, who arrived or left, and whom the lists block. */
public class MessagingRulesTest {
    @Test
    public void screenNamesCompareByLettersAndDigitsInAnyCase() {
        // Spaces and the underscore are dropped and letters lower-cased, leading and trailing
        // spaces included; null comes back null.
        assertEquals("carolann", Nickname.normalize("Carol Ann"));
        assertEquals("joebob1", Nickname.normalize(" JOE bob_1 "));
        assertNull(Nickname.normalize(null));
    }

    @Test
    public void aBuddyListedInAnotherSpellingArrivesAndLeaves() {
        KeyBindings kb= new KeyBindings();
        // The list's only entry is keyed "carol ann", spelled differently from both the arrival
        // and the departure below.
        kb.setValues("carol ann", new KeyBindings());
        BuddyList list= new BuddyList("Buddies", kb);
        TLV free= new TLV();
        // The arrival carries type 1 with 0x10; the list records status 1 and userClass 1 for it.
        free.addTlvU16(1, 0x10);
        list.buddiesArrived(new Nickname[] {new Nickname("Carol Ann", 0, free)}, 60000);
        assertEquals(1, list.getBuddies()[0].status);
        assertEquals(1, list.getBuddies()[0].userClass);
        // "CarolAnn" still finds the "carol ann" entry, since both normalize to "carolann".
        list.buddiesDeparted(new Nickname[] {new Nickname("CarolAnn")}, 60000);
        assertEquals(0, list.getBuddies()[0].status);
        assertTrue(list.getBuddies()[0].logTime > 0); // shown as just left, with its sound
    }

    @Test
    public void privacyChoiceGivesTheListSentAndOnlyItsChangesFollow() {
        // An empty KeyBindings, so Permission reads only the Privacy values set in the loop.
        Oscar.config= new KeyBindings();
        Permission privacy= new Permission(null, new Tools());
        Vector<String> names= new Vector<String>(Arrays.asList("bob", "Carol Ann"));
        // Each row holds the choice, the expected isPermit and the list expected to be sent, with
        // null for none: allowAll and blockSome send a deny setting, allowSome and blockAll a
        // permit setting, and only the Some choices send names.
        String[][] prefs= {{"allowAll", "false", null}, {"blockSome", "false", "bob"},
                           {"allowSome", "true", "bob"}, {"blockAll", "true", null}};
        for (String[] p : prefs) {
            Oscar.config.setValue("Privacy.pref", p[0]);
            // Both lists hold just "bob", so whichever list is sent, its names equal the first
            // entry of names.
            Oscar.config.setValues("Privacy.blockList", new Vector<String>(names.subList(0, 1)));
            Oscar.config.setValues("Privacy.allowList", new Vector<String>(names.subList(0, 1)));
            Permissions got= privacy.getPermissions();
            assertEquals(p[0], Boolean.parseBoolean(p[1]), got.isPermit);
            assertEquals(p[0], p[2]==null ? null : names.subList(0, 1), got.names);
        }
        // Before lists bob and after lists Carol Ann with the other flags equal, so addedNames
        // gives [Carol Ann] and removedNames gives [bob].
        Permissions before= new Permissions(false, new Vector<String>(names.subList(0, 1)), true, true, true, true, true);
        Permissions after= new Permissions(false, new Vector<String>(names.subList(1, 2)), true, true, true, true, true);
        assertEquals(names.subList(1, 2), after.addedNames(before));
        assertEquals(names.subList(0, 1), after.removedNames(before));
    }
}
