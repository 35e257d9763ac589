/*
 * Lists the five kinds of value that a table field can hold.
 */
package com.lanrefen.commons.util.table;

public  enum FieldType{
    Integer,
    Long,
    String,
    Double,
    Float;
}
