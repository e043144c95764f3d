package com.beltevan.worklifebalance; /* TEMP */ public class BalanceTrackerActivity extends android.app.Activity {}
