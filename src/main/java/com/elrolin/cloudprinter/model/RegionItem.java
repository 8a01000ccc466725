/*
 * Server region record: id, parent region id and display name.
 */
package com.elrolin.cloudprinter.model;

public class RegionItem {
    private long regionId;
    /**
     * ChoseShopActivity reads only regionId and regionName; parentId is not used there.
     */
    private long parentId;
    private String regionName;

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
