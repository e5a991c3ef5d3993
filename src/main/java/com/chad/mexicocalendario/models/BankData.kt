/*
 * Declares BankData as an empty class with no fields or methods.
 */
package com.chad.mexicocalendario.models

class BankData
