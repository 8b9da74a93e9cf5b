/*
 * Stand-in for the Supersonic SDK's Placement: a rewarded video placement and its reward.
 */
package com.supersonic.mediationsdk.model;

/**
 * Holds a placement's id, name and reward, fixed at construction.
 */
public class Placement {
    private final int id;
    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(int id, String name, String rewardName, int rewardAmount) {
        this.id = id;
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public int getId() {
        return id;
    }

    public String getPlacementName() {
        return name;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
