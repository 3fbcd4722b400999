/*
 * Carries one result to a ResponseCallback: a result code in what, the request's protocol and two
 * parameters, an optional object and a source number. NettyClient's dispatch fills all six fields,
 * with source 1. The two-argument constructor leaves protocol, args1, args2 and source at 0, as in
 * the 10022 order-change answer.
 */
package com.zalvilor.news.bean;

public class Response {
    private int what;
    private byte protocol;
    private int args1;
    private int args2;
    private Object obj;
    private int source;

    public int getSource() {
        return source;
    }

    public Response(int what, byte protocol, int args1, int args2, Object obj,int source) {
        this.what = what;
        this.protocol = protocol;
        this.args1 = args1;
        this.args2 = args2;
        this.obj = obj;
        this.source=source;
    }

    public Response(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public  int getWhat() {
        return what;
    }

    public int getArgs1() {
        return args1;
    }

    public int getArgs2() {
        return args2;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public byte getProtocol() {
        return protocol;
    }
}
