// Stand-in for OkGo's Progress: how far a download has come.
package com.lzy.okgo.model;

public class Progress {
    /** Share done, 0..1; stays 0 while the total size is unknown. */
    public float fraction;
}
