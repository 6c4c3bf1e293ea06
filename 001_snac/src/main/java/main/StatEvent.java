/*
 * Counts occurrences of one event type and ID, starting from zero.
 */
package main;

class StatEvent {
    public int eventType;
    public int id;
    public int count;

    StatEvent(int type, int id){
        this.eventType = type;
        this.id = id;
        count = 0;
    }
}
