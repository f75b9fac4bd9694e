package com.cydelor.base.recommend

/**
 * Retrofit API of the recommend server that RecoAlgorithm builds at its base URL. RecoAlgorithm
 * sends no request through it, so it declares none.
 */
interface FaceDrivenApi
