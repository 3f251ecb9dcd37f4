/*
 * Holds one datagram as plain values: a version, a date-time string, a numeric source, a
 * destination and coordinates, plus a nested Type and a Message. Type carries a signal, an
 * extension and an Info. Info carries an alarm type and either four numeric fields or an array of
 * hex strings, depending on which constructor built it. Every field is set only in a constructor
 * and read through getters, with no setters, so a datagram keeps its values after it is built. The
 * one exception is the hexData array, which the getter returns as the same array that was passed
 * in.
 */
package sme.oelmann.dermessenger.containers;

public class OelmannDatagram {
    private int version;
    private String dateTime;
    private int source;
    private String destination;
    private String coordinates;
    private Type type;
    private Message message;

    // datagram
    public OelmannDatagram(int version, String dateTime, int source, String destination, String coordinates,
                           Type type, Message message){
        this.version = version;
        this.dateTime = dateTime;
        this.source = source;
        this.destination = destination;
        this.coordinates = coordinates;
        this.type = type;
        this.message = message;
    }

    public int getVersion() {
        return version;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public Type getType() {
        return type;
    }

    public Message getMessage() {
        return message;
    }

    // type
    public static class Type {
        private String signal;
        private String extension;
        private Info info;

        public Type(String signal, String extension, Info info){
            this.signal = signal;
            this.extension = extension;
            this.info = info;
        }

        public String getSignal() {
            return signal;
        }

        public String getExtension() {
            return extension;
        }

        public Info getInfo() {
            return info;
        }


        // info
        public static class Info {
            private String alarmtype;
            private int FKT;
            private int DAU_ID;
            private int Steuerung;
            private int DAU_Block;
            private String[] hexData;

            /**
             * Leaves hexData null.
             */
            public Info(String alarmtype, int FKT,int DAU_ID,int Steuerung,int DAU_Block){
                this.alarmtype = alarmtype;
                this.FKT = FKT;
                this.DAU_ID = DAU_ID;
                this.Steuerung = Steuerung;
                this.DAU_Block = DAU_Block;
            }

            /**
             * Leaves all four int fields at 0 and hexData null.
             */
            public Info(String alarmtype){
                this.alarmtype = alarmtype;
            }

            /**
             * Leaves all four int fields at 0; the array reference is stored as given, without a
             * copy.
             */
            public Info(String alarmtype, String[] hexData){
                this.alarmtype = alarmtype;
                this.hexData = hexData;
            }


            public String getAlarmtype() {
                return alarmtype;
            }

            public int getFKT() {
                return FKT;
            }

            public int getDAU_ID() {
                return DAU_ID;
            }

            public int getSteuerung() {
                return Steuerung;
            }

            public int getDAU_Block() {
                return DAU_Block;
            }

            /**
             * Returns null unless the hexData constructor was used.
             */
            public String[] getHexData() {
                return hexData;
            }
        }
    }


    // message
    public static class Message {
        private String content;

        public Message(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
