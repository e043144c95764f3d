/*
 * Checks when LifeWheel reports an overloaded day from equal time in every area.
 */
package com.beltevan.worklifebalance;

import org.junit.Test;

import unnamed.LifeWheel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The day's balance rules the wrap-up message and the balance score rest on. */
public class LifeWheelTest {
    @Test
    public void overloadNeedsFourAreasAndEightHoursAwake() {
        // Each of the 8 areas (sleep included) holds the given seconds.
        assertTrue(new LifeWheel(0, 5000f, 1).isOverloaded());
        // Seven non-sleep areas at 3000 s make 21000 s, under eight hours' 28800 s, while at 5000
        // s they make 35000 s.
        assertFalse(new LifeWheel(0, 3000f, 1).isOverloaded());
        assertFalse(new LifeWheel(0, 0.1f, 1).isOverloaded());
    }
}
