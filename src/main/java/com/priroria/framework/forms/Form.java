package com.priroria.framework.forms;

import com.priroria.framework.interfaces.FormValidate;

/**
 * @class Form
 */
abstract public class Form implements FormValidate {
}
