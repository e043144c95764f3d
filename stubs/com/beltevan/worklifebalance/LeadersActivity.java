package com.beltevan.worklifebalance; /* TEMP */ public class LeadersActivity extends android.app.Activity {}
