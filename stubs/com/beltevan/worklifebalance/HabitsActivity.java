package com.beltevan.worklifebalance; /* TEMP */ public class HabitsActivity extends android.app.Activity {}
