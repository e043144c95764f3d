package com.beltevan.worklifebalance;

import unnamed.ChartValueFormatter;
import unnamed.BubbleEntry;
import unnamed.CoroutineIntrinsics;
import unnamed.Intrinsics;
import unnamed.WorkLifeUtils;

/**
 * Labels each bubble with its minutes rounded to an int and formatted as clock time.
 */
public final class BalanceValueFormatter extends ChartValueFormatter {
    @Override
    public String getBubbleLabel(BubbleEntry be) {
        Intrinsics.checkNotNullParameter(be, "be");
        return WorkLifeUtils.INSTANCE.formatMinutesClock(CoroutineIntrinsics.roundToInt(be.s));
    }
}
