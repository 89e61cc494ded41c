/*
 * Carries one reply update for the callback: the running text, the newest section, a type code and
 * an end flag.
 */
package com.allevio.mousi.model;

public class Answer {
    public String total;
    public String section;
    public boolean isLast;
    public int type;
    public Answer(String total,String section,int type, boolean isLast){
        this.total=total;
        this.section=section;
        this.isLast=isLast;
        this.type=type;
    }
}
