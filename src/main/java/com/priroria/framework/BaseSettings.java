package com.priroria.framework;

import com.priroria.framework.interfaces.SettingsInterface;

/**
 * Base of the key-value stores the helpers and models read through (Settings extends it).
 */
public abstract class BaseSettings implements SettingsInterface {
}
