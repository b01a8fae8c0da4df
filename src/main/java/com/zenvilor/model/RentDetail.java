package com.zenvilor.model;

/**
 * 出租房屋详情. GetRentDetail gives the same fields as GetSaleDetail, and GetRentImages fills the
 * image lists.
 */
public class RentDetail extends SaleDetail {
}
