/*
 * Marker type for criteria passed to Repository.query; it declares no members.
 */
package com.elnodex.habittracker.base

interface Specification {}
