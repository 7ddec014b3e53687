/*
 * Serializable promo block pairing a picture URL with its brand.
 */
package ru.synovia.model;

import java.io.Serializable;

public class PromoblockModel implements Serializable{
    public String picturesUrl;
    public BrandModel brandModel;
}
