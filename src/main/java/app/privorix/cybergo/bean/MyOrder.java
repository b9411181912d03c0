/*
 * Empty class with no fields or methods, so it carries no data.
 */
package app.privorix.cybergo.bean;

public class MyOrder {
}
