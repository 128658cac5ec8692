package com.jp.lock.adapt;

/*LogList 的元素; 没有地方读取它的内容*/
public class loginfo {
}
