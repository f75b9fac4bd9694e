package com.cydelor.network.shine.parser

/** Parses a request's answer (RequestOptions.parserCls names the parser class). */
interface IParser
