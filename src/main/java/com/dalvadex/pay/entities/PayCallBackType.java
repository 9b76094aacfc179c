package com.dalvadex.pay.entities;

/**
 * How a pay ended, as the cashier reports it to the PayListening.
 */
public enum PayCallBackType {
    /** The order is paid: back to the game with the order data. */
    PayCallBackGame,
    /** The player closed the cashier and gave the order up. */
    PayGiveUpOrder,
    /** The cashier reported the pay as failed. */
    PayFailure
}
