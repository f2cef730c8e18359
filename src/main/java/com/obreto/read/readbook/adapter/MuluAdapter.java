package com.obreto.read.readbook.adapter;

/**
 * Catalogue adapter type kept for BookMlFragmentActivity's unused field; the catalogue is shown
 * with {@link MuluAdapter1}.
 */
public class MuluAdapter {
}
