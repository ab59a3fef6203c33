package com.arcsoft.esd;

/** Stand-in for the account server's generic reply: a code and a JSON text. */
public class Ret_CourseInfo {
    public int ret;
    public String sData;
}
