/*
 * Another name for DayUtils from package hb, usable from util.
 */
package util

typealias DisplayUtil = hb.DayUtils
