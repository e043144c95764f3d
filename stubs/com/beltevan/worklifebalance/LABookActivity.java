package com.beltevan.worklifebalance; /* TEMP */ public class LABookActivity extends android.app.Activity {}
