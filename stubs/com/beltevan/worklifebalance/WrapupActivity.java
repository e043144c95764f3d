package com.beltevan.worklifebalance; /* TEMP */ public class WrapupActivity extends android.app.Activity {}
