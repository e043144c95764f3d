package com.beltevan.worklifebalance; /* TEMP */ public class DesignedActsActivity extends android.app.Activity {}
