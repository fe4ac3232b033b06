package com.melvinia.beacon.internal.model

/**
 * The answer to identifying a customer; NOT_CREATED asks for identification again later.
 */
internal enum class BeaconCustomerStatus {
    CREATED,
    /**
     * This is the only status for which CreateConversationUseCase sets shouldIdentifyCustomer.
     */
    NOT_CREATED
}
