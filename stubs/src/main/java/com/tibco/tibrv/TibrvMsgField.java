// Stand-in for com.tibco.tibrv.TibrvMsgField of the TIBCO Rendezvous Java library, which no
// registry serves: one named field of a TibrvMsg. Only the members this project calls.
package com.tibco.tibrv;

/**
 * A named field of a {@link TibrvMsg}.
 */
public class TibrvMsgField {
    public String name;
    public Object data;

    public TibrvMsgField(String name, Object data) {
        this.name = name;
        this.data = data;
    }
}
