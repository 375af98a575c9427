/*
 * Serializable type with no fields or methods, so it holds no data.
 */
package com.mycompany.iread.entity;

import java.io.Serializable;

public class CoinsHistory implements Serializable {
}
