/*
 * Labels each bubble with its size rounded to a whole number and formatted by
 * WorkLifeUtils.formatMinutesClock; a size of 89.6 shows the formatted value of 90.
 */
package com.beltevan.worklifebalance;

import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import unnamed.WorkLifeUtils;

public final class BalanceValueFormatter extends ValueFormatter {
    @Override
    public String getBubbleLabel(BubbleEntry be) {
        Intrinsics.checkNotNullParameter(be, "be");
        return WorkLifeUtils.INSTANCE.formatMinutesClock(MathKt.roundToInt(be.getSize()));
    }
}
