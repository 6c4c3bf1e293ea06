package main;

/**
 * Included in calls to Oscar modules, for delivery back to myself.
 * 
 * This is data to be passed back in with a call.
 */
class CallbackData {
	String			to;				// who to?
	public boolean isInternalMsg;
    /**
     * Read by AdminCore.requestTimedOut. A timeout warning is shown only when this is true.
     */
    public boolean responseExpected;
    /**
     * snacGroup and subType identify the request, for example group 7, subtype 4 for an admin
     * change.
     */
    public int snacGroup;
    public int subType;
    public String purpose;
    /**
     * Caller-specific payload returned with the callback; may be null.
     */
    public Object data;

    /**
     * @param isInternalMsg is the target of this message internal or 
     * an end-user application?
     */
    CallbackData(String to, boolean isInternalMsg, 
				boolean responseExpected,
                int snacGroup, int subType, 
                String purpose,
                Object data) {
		this.to = to;
		this.isInternalMsg = isInternalMsg;
        this.responseExpected = responseExpected;
        this.snacGroup = snacGroup;
        this.subType = subType;
        this.purpose = purpose;
        this.data = data;
    }
}
