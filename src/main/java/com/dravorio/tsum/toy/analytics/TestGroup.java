package com.dravorio.tsum.toy.analytics;

/**
 * A/B测试的实体数据
 */
public class TestGroup {
    public TestGroup() {

    }

    /**
     * A/B 测试中的分组 Key
     */
    public String group;
    public int realtime;
}
