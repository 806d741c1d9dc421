// Stand-in for the AppLovin MAX SDK: MaxReward, the reward given by onUserRewarded.
package com.applovin.mediation;

public class MaxReward {

    private final int amount;

    public MaxReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
