package main;

/**
 * My stuff to this module
 * Comes from Core, goes to the network.
 */
interface BosAPI
    extends UIAPI
{
    public int getMaxPermits();
    public int getMaxDenies();
    public Permissions getPermissions();
    
    /**
     * Setter matching getMaxPermits and getMaxDenies.
     */
    public void setMaxPermitDeny(int maxPermits, int maxDenies);

    /**
     * Add or change permit/deny information. Not really useful for
     * asking for lists. Those lists are solely pushed to the client from the server;
     * a request is unnecessary.
     */
    public void sendPermissions(Permissions changes);
}
