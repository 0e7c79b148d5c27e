/*
 * Groups order history into three lists: regular orders, city orders and imCityOrders.
 */
package ru.ixmedor.data.model

class HistoryModel(
        val orders: ArrayList<OrderModel>,
        val cityOrders: ArrayList<CityOrderModel>,
        val imCityOrders: ArrayList<OrderModel>)
