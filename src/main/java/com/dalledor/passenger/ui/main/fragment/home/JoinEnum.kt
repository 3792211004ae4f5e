package com.dalledor.passenger.ui.main.fragment.home

/**
 * The pages the "join" entry of InnerFragment can open.
 */
enum class JoinEnum {
    INNER_RULE, INTER_RULE, INNER_TIP, INTER_CANCEL_RULE, INTER_TIP, USER_AGREE, PASSENGER_PRIVACY, PSSENGER_AGREE, PARTNER_INVITE, CANCEL_RULE
}
