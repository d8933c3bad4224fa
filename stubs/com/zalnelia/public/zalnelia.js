/*
 * Stand-in for the page's push hub script. It defines the page globals ZalneLia and
 * ZalneLiaGWTAdapter, and talks over plain HTTP to the stand-in push server
 * (stubs/ZalneLiaServer.java): every call is a POST of text/plain to the server URL plus a
 * command name, which a server on another origin can allow. Commands go one at a time, in the
 * order they are called; updates are fetched by polling.
 */
(function (window) {
    var POLL_INTERVAL_MILLIS = 250;

    if (!window.ZalneLiaGWTAdapter) {
        window.ZalneLiaGWTAdapter = {};
    }

    function request(address, body, done, failed) {
        var xhr = new XMLHttpRequest();
        xhr.onreadystatechange = function () {
            if (xhr.readyState === 4) {
                if (xhr.status === 200) {
                    done(xhr.responseText);
                } else {
                    failed();
                }
            }
        };
        xhr.open("POST", address, true);
        xhr.send(body);
    }

    function decode(text) {
        return decodeURIComponent(text.replace(/\+/g, " "));
    }

    function has(object, key) {
        return Object.prototype.hasOwnProperty.call(object, key);
    }

    function toList(topics) {
        return typeof topics === "string" ? [topics] : topics;
    }

    function ZalneLia(config) {
        this.config = config || null;
        this.topics = {};
        this.queue = [];
        this.connection = 0;
        this.client = null;
        this.url = null;
        this.active = false;
        this.sending = false;
        this.timer = null;
    }

    ZalneLia.prototype.connect = function (url) {
        this.settings = this.config || {
            serverList: [url], failoverAlgorithm: "ordered", initialReconnectDelayMillis: 1000,
            maxReconnectDelayMillis: -1, maxReconnectAttempts: -1, useExponentialBackOff: false,
            backOffMultiplier: 1
        };
        this.active = true;
        this.attempts = 0;
        this.open(url);
    };

    ZalneLia.prototype.subscribeT = function (topics) {
        var list = toList(topics);
        for (var i = 0; i < list.length; i++) {
            this.topics[list[i]] = true;
        }
        this.send("subscribe", list, "");
    };

    ZalneLia.prototype.unsubscribeT = function (topics) {
        var list = toList(topics);
        for (var i = 0; i < list.length; i++) {
            delete this.topics[list[i]];
        }
        this.send("unsubscribe", list, "");
    };

    ZalneLia.prototype.publish = function (topic, json) {
        this.send("publish", [topic], json);
    };

    /** Delivery stops at once; the server is told after the commands queued before. */
    ZalneLia.prototype.disconnect = function () {
        this.active = false;
        if (this.url === null) {
            this.close();
        } else {
            this.send("disconnect", [], "");
        }
    };

    ZalneLia.prototype.send = function (command, topics, body) {
        this.queue.push({command: command, topics: topics, body: body});
        this.pump();
    };

    ZalneLia.prototype.address = function (command, topics) {
        var address = this.url + command + "?client=" + encodeURIComponent(this.client);
        for (var i = 0; i < topics.length; i++) {
            address += "&topic=" + encodeURIComponent(topics[i]);
        }
        return address;
    };

    /** Asks the server for a client id, subscribes again to the hub's topics, then goes on. */
    ZalneLia.prototype.open = function (url) {
        var self = this, connection = ++this.connection;
        this.current = url;
        this.url = url.replace(/\/*$/, "/");
        this.client = null;
        this.sending = false;
        request(this.url + "connect", "", function (client) {
            if (connection !== self.connection) {
                return;
            }
            self.client = client;
            self.attempts = 0;
            var topics = [];
            for (var topic in self.topics) {
                if (has(self.topics, topic)) {
                    topics.push(topic);
                }
            }
            if (topics.length > 0) {
                self.queue.unshift({command: "subscribe", topics: topics, body: ""});
            }
            self.pump();
            self.poll(connection);
        }, function () {
            self.lost(connection);
        });
    };

    ZalneLia.prototype.pump = function () {
        var self = this, connection = this.connection, command = this.queue[0];
        if (this.sending || this.client === null || !command) {
            return;
        }
        this.sending = true;
        request(this.address(command.command, command.topics), command.body, function () {
            if (connection !== self.connection) {
                return;
            }
            self.sending = false;
            self.queue.shift();
            if (command.command === "disconnect") {
                self.close();
            } else {
                self.pump();
            }
        }, function () {
            self.lost(connection);
        });
    };

    /** Each line of an answer is one update: its topic and its JSON text, form-encoded. */
    ZalneLia.prototype.poll = function (connection) {
        var self = this;
        request(this.address("poll", []), "", function (text) {
            if (connection !== self.connection) {
                return;
            }
            var lines = text.split("\n");
            for (var i = 0; i < lines.length; i++) {
                var parts = lines[i].split(" "), topic = decode(parts[0]);
                if (lines[i] && self.active && has(self.topics, topic)) {
                    window.ZalneLiaGWTAdapter.onUpdate(topic, JSON.parse(decode(parts[1])));
                }
            }
            self.timer = setTimeout(function () {
                self.poll(connection);
            }, POLL_INTERVAL_MILLIS);
        }, function () {
            self.lost(connection);
        });
    };

    /** Forgets the current connection; its answers still under way are ignored. */
    ZalneLia.prototype.drop = function () {
        clearTimeout(this.timer);
        this.connection++;
        this.client = null;
        this.url = null;
    };

    ZalneLia.prototype.close = function () {
        this.drop();
        this.active = false;
        this.queue = [];
    };

    /**
     * The current server could not be reached or went away: waits the reconnect delay, then
     * tries the next server, until the attempts run out.
     */
    ZalneLia.prototype.lost = function (connection) {
        var self = this, settings = this.settings, maxDelay = settings.maxReconnectDelayMillis;
        if (connection !== this.connection) {
            return;
        }
        if (!this.active) {
            this.close();
            return;
        }
        this.drop();
        if (this.attempts === 0) {
            this.delay = settings.initialReconnectDelayMillis;
        } else if (settings.useExponentialBackOff) {
            this.delay *= settings.backOffMultiplier;
        }
        if (maxDelay !== -1 && this.delay > maxDelay) {
            this.delay = maxDelay;
        }
        if (settings.maxReconnectAttempts !== -1 && this.attempts >= settings.maxReconnectAttempts) {
            this.close();
            return;
        }
        this.timer = setTimeout(function () {
            self.attempts++;
            self.open(self.next());
        }, this.delay);
    };

    ZalneLia.prototype.next = function () {
        var list = this.settings.serverList, algorithm = this.settings.failoverAlgorithm;
        if (algorithm === "random") {
            return list[Math.floor(Math.random() * list.length)];
        }
        if (algorithm === "priority") {
            return list[(this.attempts - 1) % list.length];
        }
        return list[(Array.prototype.indexOf.call(list, this.current) + 1) % list.length];
    };

    window.ZalneLia = ZalneLia;
})(window);
