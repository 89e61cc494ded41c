/*
 * Groups the MsgPacketCw entries, each of which holds its text in w.
 */
package com.allevio.mousi.model;

import java.util.List;

public class MsgPacketWs {
    public List<MsgPacketCw> cw;
}
