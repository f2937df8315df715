package com.garderio.printengine.printing;

/// <summary>
    /// Contains the parameters for the print range.
    /// </summary>
    public class PrintRange implements Cloneable {

        /// <summary>
        /// Gets and sets the start label.
        /// </summary>

        int m_startLabel = 1;

        public int getStartLabel() {
            return m_startLabel;
        }

        public void setStartLabel(int value) {
            // Values below 1 become 1, so labels are numbered from 1.
            if (value < 1) {
                value = 1;
            }
            m_startLabel = value;
        }

        /// <summary>
        /// Gets and sets the end label.
        /// </summary>

        int m_endLabel = 1;

        public int getEndLabel() {
            return m_endLabel;
        }

        public void setEndLabel(int value) {
            // Values below 1 become 1, matching the start label.
            if (value < 1) {
                value = 1;
            }
            m_endLabel = value;
        }

        /// <summary>
        /// Gets and sets the copies.
        /// </summary>

        int m_copies = 1;

        public int getCopies() {
            return m_copies;
        }

        public void setCopies(int value) {
            // Values below 1 become 1, so a range never multiplies its count by zero or a negative
            // number.
            if (value < 1) {
                m_copies = 1;
            } else {
                m_copies = value;
            }
        }

        /// <summary>
        /// Gets and sets the label copies.
        /// </summary>

        int m_labelCopies = 1;

        public int getLabelCopies() {
            return m_labelCopies;
        }

        public void setLabelCopies(int value) {
            // Values below 1 become 1, for the same reason as copies.
            if (value < 1) {
                m_labelCopies = 1;
            } else {
                m_labelCopies = value;
            }
        }

        /// <summary>
        /// Gets the subtotal number of labels that would be printed for this range.
        /// </summary>

        public int getSubtotal() {
            // abs makes reversed ranges count the same as forward ones. Start 5 and end 2 with 2
            // copies and 3 label copies give (3 + 1) * 2 * 3 = 24.
            return ((Math.abs(m_endLabel - m_startLabel) + 1) * m_copies * m_labelCopies);
        }

        public PrintRange Clone() {
            // Copies the fields directly rather than through the setters, so values carry over
            // unchanged.
            PrintRange clonedRange = new PrintRange();
            clonedRange.m_startLabel = this.m_startLabel;
            clonedRange.m_endLabel = this.m_endLabel;
            clonedRange.m_copies = this.m_copies;
            clonedRange.m_labelCopies = this.m_labelCopies;
            return clonedRange;
        }
    }
