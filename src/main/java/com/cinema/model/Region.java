/*
 * Region model that reuses Property unchanged, with only the implicit default constructor.
 */
package com.cinema.model;

public class Region extends Property {

}
