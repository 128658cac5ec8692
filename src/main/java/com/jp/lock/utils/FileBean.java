/*
 * Tree node data: an id, a parent id, a name, a chan string and a level, each marked with its own
 * annotation from com.jp.lock.bean and set once by the constructor. desc and length are never
 * assigned, so they stay null and 0.
 */
package com.jp.lock.utils;

import com.jp.lock.bean.TreeNodeChan;
import com.jp.lock.bean.TreeNodeId;
import com.jp.lock.bean.TreeNodeLabel;
import com.jp.lock.bean.TreeNodeLevel;
import com.jp.lock.bean.TreeNodePid;

/*树型结构的封装*/
public class FileBean {
    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;
    @TreeNodeChan
    private String chan;

    private String desc;
    private long length;
    @TreeNodeLevel
    private int level;


    public FileBean(int _id, int parentId, String name, String chan, int level) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
        this.chan = chan;
        this.level = level;
    }
}
