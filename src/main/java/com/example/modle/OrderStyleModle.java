package com.example.modle;

/**
 *
 * 用途 确认送达、退款的结果
 */
public class OrderStyleModle extends BaseModle {
}
