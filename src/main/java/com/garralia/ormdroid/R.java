package com.garralia.ormdroid;

public final class R { }
