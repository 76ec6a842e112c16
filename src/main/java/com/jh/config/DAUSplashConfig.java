package com.jh.config;

/**
 * Zone config of the splash slots: position 0 is the cold-start splash, 1 the hot splash.
 */
public class DAUSplashConfig extends DAUAdzBaseConfig {
}
