package com.beltevan.worklifebalance; /* TEMP */ public class SettingsActivity extends android.app.Activity {}
