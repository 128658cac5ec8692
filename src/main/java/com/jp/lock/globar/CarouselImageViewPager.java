package com.jp.lock.globar;

/*轮播图: AuthorizeFragment 只声明了这个类型的字段, 没有使用*/
public class CarouselImageViewPager {
}
