/*
 * Pairs a named AWT component with its SLConstraint and width and height fields.
 */
package uiutil;

import java.awt.Component;

class SLComp {
    String name;
    Component comp;
    SLConstraint cons;

    int width, height;

    SLComp(String name, Component comp) {
        this.name = name;
        this.comp = comp;
    }
}
