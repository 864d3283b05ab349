package com.dravalix.fanxian;

public enum Platform {
	Platform91
}
