package com.cydelor.network.shine.parser

/** The parser that RequestOptions uses when none is set. */
class DefaultParser : IParser
