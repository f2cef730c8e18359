/*
 * Supplies a list of Epub items to its callers.
 */
package com.obreto.read.readbook.utils;

import com.obreto.read.readbook.bean.Epub;

import java.util.List;

public interface AbstructProvider {
    List<Epub> getList();
}
