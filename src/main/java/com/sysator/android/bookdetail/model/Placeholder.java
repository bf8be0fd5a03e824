/*
 * An empty class in the model package that holds no data.
 */
package com.sysator.android.bookdetail.model;

public class Placeholder {
}
