package com.allevio.mousi.model;

public class MsgPacketCw {
    public String w;// : "你好", "是的", "我的", "就行", "名字"，多个字符组合，则是一句话
}
