package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

/**
 * Serializable. Holds nothing yet: it is only created and type-checked.
 */
public class CBMLSTranObject implements Serializable
{
}
