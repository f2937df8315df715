/*
 * Mutable holder for one printer status display: a raw severity string, a flag, a PrinterStatus
 * value and three message strings. The strings start empty and the flag starts true, while
 * currentStatus stays null until it is set. The two Equals overloads compare all six values field
 * by field.
 */
package com.garderio.printengine.printinginterface;

import java.util.Objects;

class PrinterStatusDetailsModel {

    public PrinterStatusDetailsModel() {
    }

    private String rawSeverity = "";

    private boolean isAeppPrinter = true;
    /**
     * Each instance holds its own status value.
     */
    public PrinterStatus currentStatus;
    private String messageTitle = "";
    private String message = "";
    private String remedyExplanationMessage = "";


    public String getRawSeverity() {
        return rawSeverity;
    }

    public void setRawSeverity(String rawSeverity) {
        this.rawSeverity = rawSeverity;
    }

    public boolean isAeppPrinter() {
        return isAeppPrinter;
    }

    public void setIsAeppPrinter(boolean aeppPrinter) {
        isAeppPrinter = aeppPrinter;
    }

    public PrinterStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(PrinterStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRemedyExplanationMessage() {
        return remedyExplanationMessage;
    }

    public void setRemedyExplanationMessage(String remedyExplanationMessage) {
        this.remedyExplanationMessage = remedyExplanationMessage;
    }

    /**
     * Strings are compared with Objects.equals, so two nulls count as equal; the enum is compared
     * by identity, which is exact for enum constants.
     */
    public boolean Equals(PrinterStatusDetailsModel other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        return Objects.equals(this.getRawSeverity(), other.getRawSeverity()) &&
                this.isAeppPrinter() == other.isAeppPrinter() &&
                this.getCurrentStatus() == other.getCurrentStatus() &&
                Objects.equals(this.getMessageTitle(), other.getMessageTitle()) &&
                Objects.equals(this.getMessage(), other.getMessage()) &&
                Objects.equals(this.getRemedyExplanationMessage(), other.getRemedyExplanationMessage());
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a base instance.
     * After the cast, overload resolution picks the typed Equals; a caller holding a
     * PrinterStatusDetailsModel reference reaches that typed version directly.
     */
    public boolean Equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o.getClass() != this.getClass()) {
            return false;
        }

        return Equals((PrinterStatusDetailsModel)o);
    }

    /**
     * Declaration order gives ordinals from NoPrinter at 0 to Error at 5.
     */
    public enum PrinterStatus {
        NoPrinter,
        Disconnected,
        Connecting,
        Connected,
        Warning,
        Error
    };
}
