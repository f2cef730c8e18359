/*
 * Empty serializable class with no fields or methods.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

public class UserCenterInfo implements  Serializable{

}
